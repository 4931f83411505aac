/*
 * Lets a type give its data as a list of Kv pairs.
 */
package com.tellanix.glog;

import java.util.List;

public interface Kvable {

    List<Kv> toKvList();
}
