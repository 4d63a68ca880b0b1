/*
 * Declares a class with no fields, methods or declared superclass.
 */
package com.bralazo.send.fragment;

public class NewsColumnFragment {
}
