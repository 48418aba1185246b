/*
 * Declares an empty value class in the view-object package, with no members.
 */
package com.renbevia.studyspace.svo.vo;

public class MsgVo {
}
