/*
 * Exposes one boolean query, isDebugIntercept, for implementations to answer.
 */
package com.yao.guang.base.services;

public interface IHuaWeiSdkProvider {
    boolean isDebugIntercept();
}
