/*
 * One system message as MessageAdapter shows it, with text and time strings as sent.
 */
package com.zalralin.chat.bean;

public class SystemMessageBean {
    public String t_message_content;
    public String t_create_time;
}
