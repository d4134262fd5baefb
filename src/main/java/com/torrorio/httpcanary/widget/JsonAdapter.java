/*
 * Shows a Gson JsonElement as a collapsible tree in a RecyclerView. The constructor turns the
 * element into a tree of nodes with unique ids. It then flattens every node reachable through
 * expanded containers into a list of rows, one per visible line. Binding a row sets its
 * indentation, guide markers, arrow and styled text. Tapping an expandable row's button flips that
 * node's expanded flag, found again by id, and rebuilds the whole row list. Tapping a label passes
 * the row's text to the item listener.
 */
package com.torrorio.httpcanary.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torrorio.httpcanary.R;
import com.torrorio.ufc70.util.SpanBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder casts each holder back to JsonViewHolder.
 */
public final class JsonAdapter extends RecyclerView.Adapter {

    final private Context context;

    /**
     * Built once in the constructor. It is null when the element is none of object, array,
     * primitive or JsonNull, for example a Java null.
     */
    public final JsonNode rootNode;
    /**
     * The list is replaced, not edited, on each toggle. Code elsewhere that changes expansion
     * flags must assign rebuildRows() here and notify the adapter itself.
     */
    public List<JsonRow> rows;
    /**
     * Must be set before any label is tapped, because notifyItemClick calls it directly.
     */
    public JsonRecyclerView.OnJsonItemClickListener jsonItemListener;

    /**
     * Hands out increasing node ids.
     */
    private static final class IdGenerator {
        /**
         * Starts at 0 and is pre-incremented, so the first node gets id 1. It lives in an object
         * so that every recursive buildNode call advances the same counter.
         */
        private int counter = 0;
    }

    public JsonAdapter(Context context, JsonElement element) {
        this.context = context;
        final IdGenerator idGenerator = new IdGenerator();
        this.rootNode = buildNode(idGenerator, 0, element);
        this.rows = rebuildRows();
    }

    /**
     * Builds children before their parent, so ids are handed out in post-order and a container's
     * id is larger than any of its descendants' ids. For {"a":1,"b":[2]}: the 1 gets id 1, the 2
     * gets id 2, the array id 3 and the object id 4. Depths are 0 for the object, 1 for "a" and
     * "b", and 2 for the 2.
     */
    private JsonNode buildNode(IdGenerator idGenerator,
                               final int depth,
                               final JsonElement element) {
        final JsonNode node;
        if (element instanceof JsonObject) {
            final JsonObject jsonObject = element.getAsJsonObject();
            // LinkedHashMap keeps Gson's member order, which later sets the display order and
            // which member is marked last.
            Map<String, JsonNode> buildMembersMap = new LinkedHashMap<>();
            int increment = depth + 1;
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                final JsonNode childNode = buildNode(idGenerator, increment, entry.getValue());
                buildMembersMap.put(entry.getKey(), childNode);
            }
            // The id is taken only after all children are built.
            node = new JsonObjectNode(++idGenerator.counter, depth, buildMembersMap);
        } else if (element instanceof JsonArray) {
            final JsonArray array = element.getAsJsonArray();
            Iterator<JsonElement> iterator = array.iterator();
            List<JsonNode> buildChildrenList = new ArrayList<>();
            final int increment = depth + 1;
            while(iterator.hasNext()) {
                final JsonNode childNode = buildNode(idGenerator, increment, iterator.next());
                buildChildrenList.add(childNode);
            }
            node = new JsonArrayNode(++idGenerator.counter, depth, buildChildrenList);
        } else if (element instanceof JsonPrimitive) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            final int type;
            // The code is stored in the node and mapped to a value colour in addRows.
            if (primitive.isNumber()) {
                type = 0;
            } else if (primitive.isBoolean()) {
                type = 1;
            } else if (primitive.isString()) {
                type = 2;
            } else {
                type = 3;
            }
            // Numbers and booleans are stored as their text form.
            node = new JsonPrimitiveNode(++idGenerator.counter, depth, type, primitive.getAsString());
        } else if (element instanceof JsonNull) {
            node = new JsonNullNode(++idGenerator.counter, depth);
        } else {
            // Reached for a Java null element; the parent then stores a null child, which
            // findNodeById skips and addRows ignores.
            node = null;
        }
        return node;
    }

    /**
     * Depth-first search that returns the matching node or null. Ids are unique, so the first
     * match is the only one. In the worst case it visits every node, once per toggle.
     */
    private JsonNode findNodeById(JsonNode node, final int id) {
        if (node.id == id) {
            return node;
        }
        if (node instanceof JsonObjectNode) {
            JsonObjectNode object = (JsonObjectNode)node;
            for (JsonNode jsonNode : object.members.values()) {
                if (jsonNode != null) {
                    final JsonNode result = findNodeById(jsonNode, id);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } else if (node instanceof JsonArrayNode) {
            JsonArrayNode array = (JsonArrayNode)node;
            for (JsonNode jsonNode : array.children) {
                if (jsonNode != null) {
                    final JsonNode result = findNodeById(jsonNode, id);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Used for member names and array labels: the key gets the json_key colour and the separator
     * the json_colon colour.
     */
    private CharSequence formatLabel(final CharSequence label) {
        // bold key followed by " : "
        final SpanBuilder sbKey = new SpanBuilder(label);
        sbKey.bold();
        sbKey.color(getColor2(R.color.json_key));
        sbKey.append(new SpanBuilder(" : ")
            .color(getColor2(R.color.json_colon)).builder
        );
        return sbKey.builder;
    }

    // CLICK HANDLER

    private void toggleExpanded(JsonRow row, View view) {
        // Rows hold only the node id, so the node is searched for from the root; an unknown id
        // changes nothing.
        JsonNode target = findNodeById(rootNode, row.id);
        if (target == null) {
            return;
        }
        target.expanded = !target.expanded;
        // The full list is rebuilt because expanding inserts, and collapsing removes, a whole
        // subtree of rows; notifyDataSetChanged then rebinds every visible row.
        rows = rebuildRows();
        notifyDataSetChanged();
    }

    private void notifyItemClick(JsonRow row, View view) {
        // Sends the text as a plain String, so the spans are dropped. For a primitive member the
        // text includes the key, e.g. "id : 7".
        jsonItemListener.onJsonItemClick(row.text.toString());
    }

    // BUILD

    private void addArrayRows(List<JsonRow> rows, CharSequence key, boolean last, Set<Integer> parentIds, JsonArrayNode array) {
        // The array's own row comes first; its elements follow only while it is expanded.
        rows.add(new JsonRow(array.id, array.expanded, array.depth, parentIds, last, true, formatLabel(key)));
        if (!array.expanded) {
            return;
        }
        if (array.children != null) {
            final int count = array.children.size();
            for (int i = 0; i < count; i++) {
                JsonNode child = array.children.get(i);
                // Each child gets its own copy, so additions made for one subtree do not leak into
                // its siblings or into the caller's set.
                Set<Integer> childParentIds = new HashSet<>(parentIds);
                // The set holds depths, not ids: the depth of each non-root ancestor container
                // that is not its parent's last child, i.e. the guide columns that continue.
                // Example: a non-last array at depth 1 adds 1 for all of its elements.
                if (!last && array.depth != 0) {
                    childParentIds.add(array.depth);
                }
                // Only the final element is last, which selects the end indicator drawable.
                boolean isLastChild = (i + 1 == count);
                CharSequence childKey = null;
                // Primitive and null elements get no key, so their row shows only the value;
                // nested containers are labelled with their index.
                if (!(child instanceof JsonPrimitiveNode || child instanceof JsonNullNode)) {
                    // label the child with its index
                    final String index = String.valueOf(array.children.indexOf(child));
                    final SpanBuilder sbKey = new SpanBuilder(index);
                    sbKey.color(getColor2(R.color.json_index));
                    childKey = sbKey.builder;
                }
                addRows(rows, childKey, isLastChild, childParentIds, child);
            }
        }
    }

    /**
     * Containers recurse through addObjectRows or addArrayRows, a leaf adds exactly one row, and a
     * null node adds none.
     */
    private void addRows(List<JsonRow> rows, CharSequence key, boolean last, Set<Integer> parentIds, JsonNode node) {
        if (node instanceof JsonObjectNode) {
            addObjectRows(rows, key, last, parentIds, (JsonObjectNode)node);
        } else if (node instanceof JsonArrayNode) {
            addArrayRows(rows, key, last, parentIds, (JsonArrayNode)node);
        } else if (node instanceof JsonPrimitiveNode) {
            final int id = node.id;
            final int depth = node.depth;
            final JsonPrimitiveNode primitive = (JsonPrimitiveNode)node;

            final SpanBuilder nextSB;
            // A null key comes from an array element and gives a row holding only the value.
            if (key == null) {
                nextSB = new SpanBuilder();
            } else {
                final CharSequence keyCS = formatLabel(key);
                nextSB = new SpanBuilder(keyCS);
            }
            // colour by value type
            final int color;
            {
                int whichColor;
                // Codes come from buildNode; any code other than 0, 1 or 2 falls back to
                // json_item.
                if (primitive.type == 0) {
                    whichColor = R.color.json_number;
                } else if (primitive.type == 1) {
                    whichColor = R.color.json_boolean;
                } else if (primitive.type == 2) {
                    whichColor = R.color.json_string;
                } else {
                    whichColor = R.color.json_item;
                }
                color = getColor2(whichColor);
            }
            nextSB.append(new SpanBuilder(primitive.value)
                .color(color).builder
            );
            // Leaf rows are marked expanded but not expandable, so the arrow is hidden and the
            // expand button gets no listener.
            rows.add(new JsonRow(id, true, depth, parentIds, last, false, nextSB.builder));
        } else if (node instanceof JsonNullNode) {
            final int id = node.id;
            final int depth = node.depth;
            final JsonNullNode primitive = (JsonNullNode)node;

            final SpanBuilder nextSB;
            if (key == null) {
                nextSB = new SpanBuilder();
            } else {
                final CharSequence keyCS = formatLabel(key);
                nextSB = new SpanBuilder(keyCS);
            }

            // Shows the fixed text null in the json_null colour.
            nextSB.append(new SpanBuilder(primitive.text)
                .color(getColor2(R.color.json_null)).builder
            );
            rows.add(new JsonRow(id, true, depth, parentIds, last, false, nextSB.builder));
        }
    }

    private void addObjectRows(List<JsonRow> rows, CharSequence key, boolean last, Set<Integer> parentIds, JsonObjectNode object) {
        // Unlike addArrayRows, the object's own row receives the key without formatLabel. The
        // depth and last rules for members are the same as for array elements.
        rows.add(new JsonRow(object.id, object.expanded, object.depth, parentIds, last, true, key));
        if (!object.expanded) {
            return;
        }
        if (object.members != null) {
            final int count = object.members.size();
            int i = 0;
            // Members are visited in map order; i counts them only so the last one can be found.
            for (Map.Entry<String, JsonNode> entry : object.members.entrySet()) {
                Set<Integer> childParentIds = new HashSet<>(parentIds);
                if (!last && object.depth != 0) {
                    childParentIds.add(object.depth);
                }
                final boolean isLastChild = (i + 1 == count);
                final String childKey = entry.getKey();
                addRows(rows, childKey, isLastChild, childParentIds, entry.getValue());
                i++;
            }
        }
    }

    /**
     * Resolves a colour resource to a colour int through the adapter's context.
     */
    private int getColor2(int colorId) {
        final Resources resources = context.getResources();
        return resources.getColor(colorId);
    }

    // ADAPTER

    @Override
    public final int getItemCount() {
        // Counts visible rows only; collapsed subtrees add nothing.
        return rows.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every row uses item_json_row, whose root must be a JsonLinearLayout for the cast in
        // JsonViewHolder to succeed.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_json_row, parent, false);
        return new JsonViewHolder(view);
    }

    final class JsonViewHolder extends RecyclerView.ViewHolder {
        private JsonLinearLayout container;
        private View expandButton, indicator;
        private ImageView arrowIcon;
        private TextView label;

        JsonViewHolder(View itemView) {
            super(itemView);
            container = (JsonLinearLayout) itemView;
            expandButton = itemView.findViewById(R.id.json_row_expand);
            indicator = itemView.findViewById(R.id.json_row_indicator);
            arrowIcon = itemView.findViewById(R.id.json_row_arrow);
            label = itemView.findViewById(R.id.json_row_label);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        // 1 Init

        final int indentation;
        {
            final Resources resources = context.getResources();
            // Pixels per depth level, also used as the spacing between guide markers.
            indentation = resources.getDimensionPixelOffset(R.dimen.json_row_indent);
        }

        // 2 Get row data
        final JsonViewHolder holder = (JsonViewHolder)holder0;
        final JsonRow row = rows.get(position);

        // 3 Setup the row indentation
        final int padding;
        {
            final Resources resources = context.getResources();
            padding = resources.getDimensionPixelSize(R.dimen.json_row_edge_padding);
        }
        // Left padding grows with depth, e.g. depth 3 with a 16 px step gives 48 px. Edge padding
        // goes only above the first row and below the last.
        holder.container.setPadding(row.depth * indentation,
            position == 0 ? padding : 0, 0,
            (position + 1 == getItemCount()) ? padding : 0
        );
        // Gives the container the ancestor depths whose guide lines continue past this row.
        holder.container.markedIndices = row.parentIds;
        holder.container.markerSpacing = indentation;
        // Needed because a ViewGroup skips its own onDraw by default, and the guides are drawn
        // there.
        holder.container.setWillNotDraw(false);

        // 4 Setup the row content
        holder.label.setText(row.text);
        // The lambda captures the row of this binding; rebinding replaces it, so a recycled view
        // never reports an old row.
        holder.label.setOnClickListener(view -> {
            notifyItemClick(row, view);
        });
        // Must come after setOnClickListener, which makes the view clickable; this way the root
        // row at position 0 ignores label taps.
        holder.label.setClickable(position != 0);

        // The last child gets the end indicator, every other row the middle one.
        holder.indicator.setBackgroundResource(row.last ? R.drawable.json_indicator_last : R.drawable.json_indicator_middle);

        // INVISIBLE keeps the arrow's space, so leaf text lines up with container text at the same
        // depth.
        holder.arrowIcon.setVisibility(row.expandable ? View.VISIBLE : View.INVISIBLE);
        holder.arrowIcon.setImageResource(row.expanded ? R.drawable.json_arrow_expanded : R.drawable.json_arrow_collapsed);

        // only expandable rows toggle
        holder.expandButton.setOnClickListener(row.expandable ? view -> {
            toggleExpanded(row, view);
        } : null);

        // Set after the listener, so the root row cannot be collapsed from its button.
        holder.expandButton.setClickable(position != 0);
    }

    // HELPER CLASSES

    /**
     * One visible line of the tree.
     */
    private static final class JsonRow {
        int id, depth;
        /**
         * Depths, not node ids, of the ancestors whose guide lines continue; see addArrayRows.
         */
        Set<Integer> parentIds;
        /**
         * expanded copies the node flag at build time; expandable is true only for object and
         * array rows; last marks the final child of its parent.
         */
        boolean expanded, last, expandable;
        CharSequence text;

        private JsonRow(int id, boolean expanded, int depth, Set<Integer> parentIds, boolean last,
                        boolean expandable, CharSequence text) {
            this.id = id;
            this.expanded = expanded;
            this.depth = depth;
            this.parentIds = parentIds;
            this.last = last;
            this.expandable = expandable;
            this.text = text;
        }
    }

    /**
     * A node of the parsed JSON tree.
     */
    public static class JsonNode {
        /**
         * id is unique within one adapter and is how a row finds its node again; depth is 0 at the
         * root.
         */
        int id, depth;
        String key;
        /**
         * Starts true, so the whole tree is shown expanded at first.
         */
        boolean expanded;

        private JsonNode(int id, int depth) {
            this.id = id;
            this.depth = depth;
            key = null;
            expanded = true;
        }
    }

    private static final class JsonObjectNode extends JsonNode {

        /**
         * Maps each member name to its child node, in insertion order.
         */
        Map<String, JsonNode> members;

        private JsonObjectNode(int id, int depth, Map<String, JsonNode> members) {
            super(id, depth);
            this.members = members;
        }

    }

    private static final class JsonArrayNode extends JsonNode {

        List<JsonNode> children;

        private JsonArrayNode(int id, int depth, List<JsonNode> children) {
            super(id, depth);
            this.children = children;
        }

    }

    private static final class JsonPrimitiveNode extends JsonNode {

        int type;
        /**
         * Text form of the value, drawn as is.
         */
        String value;

        private JsonPrimitiveNode(int id, int depth, int type, String value) {
            super(id, depth);
            this.type = type;
            this.value = value;
        }

    }

    private static final class JsonNullNode extends JsonNode {

        String text = "null";

        private JsonNullNode(int id, int depth) {
            super(id, depth);
        }

    }

    /**
     * Sets the flag on every descendant but not on node itself, and leaves rows untouched. To show
     * the change, callers must assign rebuildRows() to rows and notify the adapter.
     */
    public final void setExpandedRecursive(JsonNode node, boolean expanded) {
        if (node instanceof JsonObjectNode) {
            JsonObjectNode object = (JsonObjectNode)node;
            for (JsonNode jsonNode : object.members.values()) {
                jsonNode.expanded = expanded;
                setExpandedRecursive(jsonNode, expanded);
            }
        } else if (node instanceof JsonArrayNode) {
            JsonArrayNode array = (JsonArrayNode)node;
            for (JsonNode jsonNode : array.children) {
                jsonNode.expanded = expanded;
                setExpandedRecursive(jsonNode, expanded);
            }
        }
    }

    /**
     * Returns a new list without storing it. Only an object or array root produces rows; any other
     * root gives an empty list. The root starts with an empty guide set and last false, which adds
     * nothing because the root depth is 0.
     */
    public final List<JsonRow> rebuildRows() {
        List<JsonRow> ret = new ArrayList<>();
        final JsonNode rootNode = this.rootNode;
        if (rootNode == null) {
            return ret;
        }
        if (rootNode instanceof JsonObjectNode) {
            // The root object row gets the plain label JSON, while addArrayRows formats the root
            // array's label.
            addObjectRows(ret, "JSON", false, new HashSet<>(), (JsonObjectNode)rootNode);
        } else if (rootNode instanceof JsonArrayNode) {
            addArrayRows(ret, "JSON:", false, new HashSet<>(), (JsonArrayNode)rootNode);
        }
        return ret;
    }
}
