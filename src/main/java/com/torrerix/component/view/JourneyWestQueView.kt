package com.torrerix.component.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torrerix.component.adapter.JourneyWestQueAdapter
import com.torrerix.component.data.JourneyWestQueViewData
import com.torrerix.component.data.JourneyWestQuestionData
import com.torrerix.component.databinding.ComponentJourneyWestViewBinding
import com.torrerix.component.dialog.JourneyWestQueDialog
import com.torrerix.component.viewmodel.JsonViewModel
import kotlinx.coroutines.launch
import unnamed.MmkvManager
import unnamed.StringDecoder

class JourneyWestQueView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : JsonBaseView(context, attributeSet) {

    private lateinit var adapter:JourneyWestQueAdapter
    private var index = 0
    internal var trueNumber = 0
    private var falseNumber = 0
    private var totalNumber = 1
    private var data:JourneyWestQueViewData?=null
    private var queList:MutableList<JourneyWestQuestionData> = mutableListOf()
    private var currentOptions: List<OptionItem> = mutableListOf()
    private var isAnswerSelected = false
    private var nextQuestion: Runnable? = null

    class QuestionListTypeToken: TypeToken<List<JourneyWestQuestionData>>()

    internal val binding: ComponentJourneyWestViewBinding = ComponentJourneyWestViewBinding
        .inflate(LayoutInflater.from(context))

    init {
        addView(binding.root)
    }

    private fun initView(){
        val linearLayoutManager = LinearLayoutManager(context)
        binding.westRecycler.layoutManager = linearLayoutManager
    }

    /**刷新视图*/
    private fun initData(){
        binding.westTrueNumber.setTextColor(Color.parseColor(data?.themeColor))
        binding.westQueText.setTextColor(Color.parseColor(data?.themeColor))
        binding.westQueNumber.setTextColor(Color.parseColor(data?.themeColor))
        binding.westQuestion.setTextColor(Color.parseColor(data?.themeColor))
        binding.westQueContainer.setBackgroundColor(Color.parseColor(data?.docColor))
        //标题图片
        Glide.with(context).load(data?.titleImgUrl).into(binding.westQueNumberImg)
        //文档图片
        Glide.with(context).load(data?.docImgUrl).into(binding.westDocImg1)
        Glide.with(context).load(data?.docImgUrl).into(binding.westDocImg2)
        if (queList.isEmpty()){
            getHttpData()
        }
    }


    override fun setDataJson(dataJson: String) {
        data = Gson().fromJson(dataJson,JourneyWestQueViewData::class.java)
    }

    override fun setViewJson(viewJson: String) {}

    override fun setDataListJson(dataListJson: String) {}

    override fun onCreate() {
        initView()
        initData()
    }

    override fun onPause() {
        MmkvManager.mmkv(context).putInt(StringDecoder.decode(""),index)
        val toJson = Gson().toJson(queList)
        MmkvManager.mmkv(context).putString(StringDecoder.decode(""),toJson)
        MmkvManager.mmkv(context).putInt(StringDecoder.decode(""),trueNumber)
        MmkvManager.mmkv(context).putInt(StringDecoder.decode(""),falseNumber)
        MmkvManager.mmkv(context).putInt(StringDecoder.decode(""),totalNumber)
    }

    override fun onResume() {
        index = MmkvManager.mmkv(context).getInt(StringDecoder.decode(""),0)
        queList = getList().toMutableList()
        trueNumber = MmkvManager.mmkv(context).getInt(StringDecoder.decode(""),0)
        falseNumber = MmkvManager.mmkv(context).getInt(StringDecoder.decode(""),0)
        totalNumber = MmkvManager.mmkv(context).getInt(StringDecoder.decode(""),1)
        binding.westProgressBar.progress = totalNumber
    }

    override fun onDestroy() {
        binding.root.removeCallbacks(nextQuestion)
    }



    internal fun getHttpData(){
        val jsonViewModel = JsonViewModel()

        jsonViewModel.journeyWestQueLiveData.observe(this){
            list->
            if (queList.isEmpty()) queList = list.shuffled().toMutableList()
            bindData()
        }

        lifecycleScope.launch {
            jsonViewModel.requestSplitData(StringDecoder.decode(""),1,100,JourneyWestQuestionData::class.java,jsonViewModel.journeyWestQueLiveData)
        }
    }

    private fun bindData(){
        isAnswerSelected = false
        binding.westTrueNumber.text = StringDecoder.decode("") + trueNumber
        binding.westProgressBar.max = queList.count()
        binding.westQueNumber.text = "($totalNumber/${queList.count()})"
        binding.westQuestion.text = queList[index].question
        currentOptions = queList[index].options.shuffled().map { OptionItem(it) }.toMutableList()

        // 初始化适配器
        adapter = JourneyWestQueAdapter(currentOptions) { position, userChoice ->

            if (isAnswerSelected) return@JourneyWestQueAdapter

            // 更新进度条
            binding.westProgressBar.progress += 1

            // 处理用户选择
            isAnswerSelected = true

            // 更新选项状态
            currentOptions.forEachIndexed { index, option ->
                option.isSelected = index == position
                option.isCorrect = (queList[this.index].answer == option.option)
            }

            adapter.updateItems(currentOptions)  // 更新适配器

            // 1秒后自动切换到下一个问题
            binding.root.postDelayed(Runnable {
                if (queList[index].answer == userChoice) {
                    trueNumber++
                }

                totalNumber++
                index++
                if (queList.size > index){
                    bindData()
                }else{
                    /**会跳出数据*/
                    index = 0
                    totalNumber = 1
                    val roundTrueNumber = trueNumber
                    trueNumber = 0
                    queList.clear()
                    binding.westTrueNumber.text = StringDecoder.decode("") + roundTrueNumber
                    data?.let { JourneyWestQueDialog(context, it,roundTrueNumber){
                        trueNumber = 0
                        getHttpData()
                        binding.westProgressBar.progress = 0
                    } }?.show()
                }
            }.also { nextQuestion = it }, 1000)

        }

        // 初始化 RecyclerView
        binding.westRecycler.adapter = adapter
    }


    fun getList(): List<JourneyWestQuestionData> {
        val json = MmkvManager.mmkv(context).getString(StringDecoder.decode(""), "") ?: ""
        return if (json.isNullOrBlank()) {
            mutableListOf()
        } else {
            Gson().fromJson(json, QuestionListTypeToken().type)
        }
    }

    data class OptionItem(
        val option: String,
        var isSelected: Boolean = false,
        var isCorrect: Boolean? = null
    ) {
        override fun toString(): String {
            return StringDecoder.decode("") + option + StringDecoder.decode("") +
                    isSelected + StringDecoder.decode("") + isCorrect + ")"
        }
    }
}
