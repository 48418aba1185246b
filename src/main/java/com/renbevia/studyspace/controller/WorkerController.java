/*
 * Declares an empty controller class with no fields or methods.
 */
package com.renbevia.studyspace.controller;

public class WorkerController {
}
