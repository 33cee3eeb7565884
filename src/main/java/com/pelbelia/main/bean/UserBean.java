/*
 * User info attached to articles and adverts; rows read only the nickname.
 */
package com.pelbelia.main.bean;

public class UserBean {

    public String user_nickname;
}
