package com.ixrovel.modelview.base.mvp;

import java.io.Serializable;

/**
 * Base of the beans; Serializable so a bean such as ViewPoint can travel as an Intent extra.
 */
public class BaseBean implements Serializable {
}
