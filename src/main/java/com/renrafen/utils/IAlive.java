/*
 * Contract for objects that can report whether their backing Context is still usable.
 */
package com.renrafen.utils;

public interface IAlive {

    /**
     * 是否存活可用，根据Context是否还存在判断
     *
     * @return
     */
    boolean isAlive();
}
