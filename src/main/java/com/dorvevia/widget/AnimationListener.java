/*
 * Interface with no methods; CanvasAnimation declares a field of this type.
 */
package com.dorvevia.widget;

public interface AnimationListener 
{
}
