/*
 * Each call to create returns a new DefaultRouterProvider.
 */
package com.baidu.newbridge;

public class RouterFactory {
    public static RouterProvider create() {
        return new DefaultRouterProvider();
    }
}
