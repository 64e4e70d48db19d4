package com.so.oa.http.bean;

import com.so.oa.bean.QGUserData;

/**
 * The data of a login reply.
 */
public class LoginData {
    public QGUserData userData;
}
