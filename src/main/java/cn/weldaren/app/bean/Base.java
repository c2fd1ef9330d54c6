/*
 * Empty Serializable base type with no fields or methods.
 */
package cn.weldaren.app.bean;

import java.io.Serializable;

public class Base implements Serializable{
}
