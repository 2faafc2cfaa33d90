/*
 * Generic reply wrapper that HttpCallback fills from JSON; T is the type of m_object.
 */
package com.zalralin.chat.base;

/**
 * The server's envelope: m_istatus is 1 on success, and m_object holds the answer.
 */
public class BaseResponse<T> {
    public int m_istatus;
    public T m_object;
}
