/*
 * Empty abstract base that the data classes in this package extend.
 */
package com.lansator.commands;

public abstract class LansatorDataType {
}
