/*
 * Value holders for view colors and image URLs, and for one question with its options and answer.
 */
package com.torrerix.component.data

data class JourneyWestQueViewData(val themeColor: String, val docColor: String, val titleImgUrl: String?, val docImgUrl: String?)

data class JourneyWestQuestionData(val question: String, val options: List<String>, val answer: String)
