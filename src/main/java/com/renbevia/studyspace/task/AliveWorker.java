/*
 * Declares an empty class in the task package, with no members.
 */
package com.renbevia.studyspace.task;

public class AliveWorker {
}
