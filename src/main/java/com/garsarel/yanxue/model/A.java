/*
 * Declares the class A, which has no fields, constructors or methods.
 */
package com.garsarel.yanxue.model;

public class A {
}
