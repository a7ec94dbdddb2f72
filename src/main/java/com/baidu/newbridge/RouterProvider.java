/*
 * Implementations register their pages when called; nothing is returned.
 */
package com.baidu.newbridge;

/**
 * Supplies the router's page table: registers each route name with the Activity that shows it.
 */
public interface RouterProvider {

    void registerPages();
}
