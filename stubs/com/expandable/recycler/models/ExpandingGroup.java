// Stands in for the expandable-recycler group model: a row whose children show under it while it is expanded.
package com.expandable.recycler.models;

import java.util.ArrayList;
import java.util.List;

public class ExpandingGroup {
    public List<Object> children = new ArrayList<>();
}
