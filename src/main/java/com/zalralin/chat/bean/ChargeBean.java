/*
 * Has no fields, so parsing a JSON object into it keeps nothing of that object.
 */
package com.zalralin.chat.bean;

public class ChargeBean {
}
