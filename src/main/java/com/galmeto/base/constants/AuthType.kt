/*
 * Maps each auth status code, 1 to 4, to its Chinese display label.
 */
package com.galmeto.base.constants

/**
 * 认证状态
 */
enum class AuthType(var type: String,
                    var value: String) {
    /**
     * 审核状态:1-> 未通过,2->审核中,3-> 未提交，4->审核通过
     */
    OK("4","已认证"),
    NotPass("1","未通过"),
    Auditing("2","审核中"),
    NotSubmit("3","未认证")
}
