package com.torrerix.education.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.torrerix.component.util.AuthenticationUtil
import com.torrerix.component.view.JsonBaseView
import com.torrerix.education.activity.CaptureSearchActivity
import com.torrerix.education.activity.TextSearchOperateActivity
import com.torrerix.education.data.SearchQuestionsViewData
import com.torrerix.education.databinding.EducationViewSearchQuestionsBinding
import com.torrerix.education.dialog.AuthenticationResultDialog
import com.torrerix.education.dialog.StartAuthenticationDialog
import unnamed.DialogHelper
import unnamed.ImageLoader
import unnamed.PreferenceHelper
import unnamed.StringDecoder

class SearchQuestionsView : JsonBaseView {
    private var searchQuestionsViewData: SearchQuestionsViewData? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        binding = EducationViewSearchQuestionsBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
    }

    private val binding: EducationViewSearchQuestionsBinding

    private fun initView() {
        searchQuestionsViewData?.let { data ->
            ImageLoader.with(context).load(data.photoSearchImgUrl).into(binding.captureSearchRoot)
            ImageLoader.with(context).load(data.textSearchImgUrl).into(binding.textSearchRoot)

            binding.captureSearchRoot.setOnClickListener {
                val sp = PreferenceHelper.sharedPreferences(context)
                if (sp.getBoolean(StringDecoder.decode(""), false)) {
                    val spUserInfo = PreferenceHelper.sharedPreferences(context)
                    if (spUserInfo.getBoolean(StringDecoder.decode(""), false)) {
                        jumpPhotoSearch()
                    } else {
                        ToastUtils.showShort(StringDecoder.decode(""))
                    }
                } else {
                    StartAuthenticationDialog(
                        context,
                        data.themeColor ?: StringDecoder.decode(""),
                        data.authenticationBgImgUrl ?: ""
                    ) {
                        AuthenticationUtil.authenticate(
                            context,
                            data.themeColor ?: StringDecoder.decode(""),
                            data.authenticationBgImgUrl ?: ""
                        ) { authenticationSuccess, success ->
                            if (authenticationSuccess) {
                                if (success) {
                                    AuthenticationResultDialog(
                                        context,
                                        StringDecoder.decode(""),
                                        StringDecoder.decode(""),
                                        data.authenticationSuccessImgUrl ?: "",
                                        data.themeColor ?: StringDecoder.decode(""),
                                    ) {
                                        jumpPhotoSearch()
                                    }.show()
                                } else {
                                    AuthenticationResultDialog(
                                        context,
                                        StringDecoder.decode(""),
                                        StringDecoder.decode(""),
                                        data.authenticationIsNotAuditImgUrl ?: "",
                                        data.themeColor ?: StringDecoder.decode(""),
                                    ) {}.show()
                                }
                            } else {
                                AuthenticationResultDialog(
                                    context,
                                    StringDecoder.decode(""),
                                    StringDecoder.decode(""),
                                    data.authenticationFailureImgUrl ?: "",
                                    data.themeColor ?: StringDecoder.decode(""),
                                ) {}.show()
                            }
                        }
                    }.show()
                }
            }

            binding.textSearchRoot.setOnClickListener {
                val sp = PreferenceHelper.sharedPreferences(context)
                if (sp.getBoolean(StringDecoder.decode(""), false)) {
                    val spUserInfo = PreferenceHelper.sharedPreferences(context)
                    if (spUserInfo.getBoolean(StringDecoder.decode(""), false)) {
                        jumpTextSearch()
                    } else {
                        ToastUtils.showShort(StringDecoder.decode(""))
                    }
                } else {
                    StartAuthenticationDialog(
                        context,
                        data.themeColor ?: StringDecoder.decode(""),
                        data.authenticationBgImgUrl ?: ""
                    ) {
                        AuthenticationUtil.authenticate(
                            context,
                            data.themeColor ?: StringDecoder.decode(""),
                            data.authenticationBgImgUrl ?: ""
                        ) { authenticationSuccess, success ->
                            if (authenticationSuccess) {
                                if (success) {
                                    AuthenticationResultDialog(
                                        context,
                                        StringDecoder.decode(""),
                                        StringDecoder.decode(""),
                                        data.authenticationSuccessImgUrl ?: "",
                                        data.themeColor ?: StringDecoder.decode(""),
                                    ) {
                                        jumpTextSearch()
                                    }.show()
                                } else {
                                    AuthenticationResultDialog(
                                        context,
                                        StringDecoder.decode(""),
                                        StringDecoder.decode(""),
                                        data.authenticationIsNotAuditImgUrl ?: "",
                                        data.themeColor ?: StringDecoder.decode(""),
                                    ) {}.show()
                                }
                            } else {
                                AuthenticationResultDialog(
                                    context,
                                    StringDecoder.decode(""),
                                    StringDecoder.decode(""),
                                    data.authenticationFailureImgUrl ?: "",
                                    data.themeColor ?: StringDecoder.decode(""),
                                ) {}.show()
                            }
                        }
                    }.show()
                }
            }
        }
    }

    internal fun jumpPhotoSearch() {
        DialogHelper.show(
            requireActivity(),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
        ) {
            val intent = Intent(context, CaptureSearchActivity::class.java)
            intent.putExtra(StringDecoder.decode(""), searchQuestionsViewData)
            context.startActivity(intent)
        }
    }

    internal fun jumpTextSearch() {
        val intent = Intent(context, TextSearchOperateActivity::class.java)
        intent.putExtra(StringDecoder.decode(""), false)
        intent.putExtra(StringDecoder.decode(""), searchQuestionsViewData)
        context.startActivity(intent)
    }

    override fun onCreate() {
        initView()
    }

    override fun setViewJson(viewJson: String) {
    }

    override fun setDataJson(dataJson: String) {
        searchQuestionsViewData =
            Gson().fromJson(dataJson, SearchQuestionsViewData::class.java)
    }

    override fun setDataListJson(dataListJson: String) {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onDestroy() {
    }
}
