package com.veldavan.orderapp;

/**
 * Element type of ItemNewsList's attribute lists; nothing reads members from it.
 */
public class ItemAttrList {
}
