/*
 * Each constant carries its integer code. Speakers use 1 to 4 and list view types start at 100, so
 * the two ranges never collide, and -1 lies outside both.
 */
package com.baidu.newbridge

/**
 * USER to NARRATION are the speakers of a history message. The TYPE_ values are the view types of
 * the chat list; TYPE_NO_SUPPORT marks a row no sub-adapter accepts.
 */
enum class ChatItemType(val type: Int) {
    USER(1),
    ROLE(2),
    PROLOGUE(3),
    NARRATION(4),
    TYPE_HEADER(100),
    TYPE_SELF_TEXT(101),
    TYPE_OTHER_TEXT(102),
    TYPE_OTHER_MEME(103),
    TYPE_OTHER_IMG(104),
    TYPE_OTHER_VIDEO(105),
    TYPE_HINT_SUGGESTION(106),
    TYPE_HINT_STORY(107),
    TYPE_HINT_CHAPTER(108),
    TYPE_HINT_NARRATION(109),
    TYPE_HINT_PASS(110),
    TYPE_HINT_CHAPTER_FINISH(111),
    TYPE_PREVIEW(112),
    TYPE_NO_SUPPORT(-1)
}
