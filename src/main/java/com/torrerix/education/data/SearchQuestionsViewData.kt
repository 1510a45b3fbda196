/*
 * Serializable, so it can travel as an intent extra; each field is an optional image URL or color
 * string and is null by default.
 */
package com.torrerix.education.data

import java.io.Serializable

class SearchQuestionsViewData(
    val photoSearchImgUrl: String? = null,
    val textSearchImgUrl: String? = null,
    val themeColor: String? = null,
    val authenticationBgImgUrl: String? = null,
    val authenticationSuccessImgUrl: String? = null,
    val authenticationIsNotAuditImgUrl: String? = null,
    val authenticationFailureImgUrl: String? = null,
) : Serializable
