// Stand-in for fastutil's ObjectArrayList: a plain ArrayList.
package it.unimi.dsi.fastutil.objects;

import java.util.ArrayList;

public class ObjectArrayList<K> extends ArrayList<K> {
}
