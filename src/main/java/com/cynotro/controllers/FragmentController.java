/*
 * Declares an empty controller class with no fields or methods.
 */
package com.cynotro.controllers;

public class FragmentController {
}
