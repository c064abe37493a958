/* Stand-in for xUtils 2's @Id table annotation; nothing here reads it. */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

}
