/*
 * One page of a list reply; data holds its items, such as SystemMessageBean entries.
 */
package com.zalralin.chat.bean;

import java.util.List;

public class PageBean<T> {
    public List<T> data;
}
