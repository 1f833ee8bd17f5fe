/*
 * User identity, display name and super-admin flag, kept as the Shiro principal and Serializable.
 */
package com.callevex.carbon.web.model;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录用户,即shiro的principal
 */
@Getter
@Setter
public class LoginUser implements Serializable {

    private Long userId;

    private String loginCode;

    private String userName;

    private boolean superAdmin;
}
