package com.pax.renvanix;

import java.util.HashSet;

/**
 * A set of app package names.
 */
public class PackageSet extends HashSet<String> {
}
