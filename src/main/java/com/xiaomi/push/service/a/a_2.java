/*
 * Lists five region constants: China, Global, Europe, Russia, India.
 */
package com.xiaomi.push.service.a;

public enum a_2 {
    China,
    Global,
    Europe,
    Russia,
    India
}
