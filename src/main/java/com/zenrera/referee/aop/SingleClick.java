/*
 * Runtime-kept method annotation whose value holds the debounce interval, which is 1000 when the
 * annotation leaves it unset.
 */
package com.zenrera.referee.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) //注解有效时长
@Target(ElementType.METHOD) //所声明的注解范围
public @interface SingleClick {
    //默认的间隔时长, 控制的是防抖的间隔时长
    long value() default 1000L;
}
