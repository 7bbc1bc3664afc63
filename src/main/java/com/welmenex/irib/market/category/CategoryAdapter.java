/*
 * Adapts a list of category groups to the expandable recycler library. Group rows use cat_row and
 * child rows use subcat_row, each bound from a Category model with a caption, a count and an icon
 * that Glide loads from a path built from the category id. Binding copies the id into the holder
 * so a later click can report it. Expandable group rows toggle through the library and animate an
 * arrow; other groups and every child row report the caption and id to the CategoryClickListener.
 */
package com.welmenex.irib.market.category;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.expandable.recycler.adapter.ExpandingAdapter;
import com.expandable.recycler.models.ExpandingGroup;
import com.expandable.recycler.viewholders.ChildHolder;
import com.expandable.recycler.viewholders.GroupHolder;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Category;

import java.util.List;

public final class CategoryAdapter extends ExpandingAdapter {

    /**
     * Used by Glide for each bound row; the inflater below is created from it once.
     */
    Context context;
    CategoryClickListener listener;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<? extends ExpandingGroup> groups, CategoryClickListener listener) {
        super(groups);
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final GroupHolder onCreateGroupHolder(ViewGroup viewGroup) {
        View cv = inflater.inflate(R.layout.cat_row, viewGroup, false);
        return new CategoryViewHolder(cv);
    }

    @Override
    public final ChildHolder onCreateChildHolder(ViewGroup viewGroup) {
        View cv = inflater.inflate(R.layout.subcat_row, viewGroup, false);
        return new SubCategoryViewHolder(cv);
    }

    @Override
    public final void onBindChildHolder(ChildHolder holder, Object child) {
        // Children must be Category objects; any other type makes this cast throw.
        SubCategoryViewHolder subCatViewHolder = (SubCategoryViewHolder) holder;
        Category subCat = (Category) child;

        // Stored so that SubCategoryViewHolder.onClick can pass it to the listener.
        subCatViewHolder.categoryId = subCat.id;
        subCatViewHolder.captionText.setText(subCat.caption);
        subCatViewHolder.countText.setText(subCat.count);
        Glide.with(context).load("http://dl.market.example/app/cats/" + subCat.id + ".png")
                .apply(AppUtils.defaultImageOptions)
                .into(subCatViewHolder.iconView);
    }

    @Override
    public final void onBindGroupHolder(GroupHolder holder, ExpandingGroup group) {
        CategoryViewHolder mainCatViewHolder = (CategoryViewHolder) holder;
        // Groups are cast to Category as well, so the list given to the constructor must hold
        // Category instances.
        Category mainCat = (Category) group;

        mainCatViewHolder.categoryId = mainCat.id;
        // Copied into the holder so onClick can choose between toggling and reporting without the
        // model.
        mainCatViewHolder.expandable = mainCat.isExpandable();
        mainCatViewHolder.captionText.setText(mainCat.caption);
        // Group counts go through setOrHide, while child counts are always set directly.
        AppUtils.setOrHide(mainCatViewHolder.countText, mainCat.count);
        Glide.with(context).load("http://dl.market.example/app/cats/" + mainCat.id + ".png")
                .apply(AppUtils.defaultImageOptions)
                .into(mainCatViewHolder.iconView);

        // Hidden with GONE, so a leaf group row keeps no space for the arrow.
        mainCatViewHolder.arrowView.setVisibility(
                mainCat.isExpandable() ? View.VISIBLE : View.GONE);
    }

    public final class CategoryViewHolder extends GroupHolder {
        int categoryId;
        TextView captionText, countText;
        ImageView iconView, arrowView;
        /**
         * Set on each bind; in onClick it decides whether a tap expands the group or opens it.
         */
        boolean expandable;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            arrowView = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
            captionText = (TextView) itemView.findViewById(R.id.cat_caption);
            countText = (TextView) itemView.findViewById(R.id.cat_count);
            iconView = (ImageView) itemView.findViewById(R.id.cat_icon);
        }

        @SuppressLint("NewApi")
        @Override
        public final void setExpandedState(boolean expanded) {
            // Gives the arrow its resting angle with no animation; animateToggle handles the
            // transition.
            super.setExpandedState(expanded);
            if (expanded)
                arrowView.setRotation(180);
            else
                arrowView.setRotation(0);
        }

        @Override
        public final void animateToggle(boolean expanding) {
            super.animateToggle(expanding);
            // The arrow turns from plus or minus 180 degrees back to 0 around its centre over 200
            // ms, and fillAfter keeps the last frame after the animation ends.
            RotateAnimation animation;
            if (expanding)
                animation = new RotateAnimation(180, 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            else
                animation = new RotateAnimation(-180, 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            animation.setDuration(200);
            animation.setFillAfter(true);
            arrowView.startAnimation(animation);
        }

        @Override
        public final void onClick(View view) {
            // Only expandable groups fall through to the library's toggle; a non-expandable group
            // acts like a leaf and opens directly.
            if (expandable)
                super.onClick(view);
            else
                listener.onCategoryClick(captionText.getText().toString(), categoryId);
        }
    }

    public final class SubCategoryViewHolder extends ChildHolder implements View.OnClickListener {
        int categoryId;
        TextView captionText, countText;
        ImageView iconView;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);

            captionText = (TextView) itemView.findViewById(R.id.cat_caption);
            countText = (TextView) itemView.findViewById(R.id.cat_count);
            iconView = (ImageView) itemView.findViewById(R.id.cat_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            // Reports the caption text as shown rather than the model, together with the id stored
            // at bind time.
            listener.onCategoryClick(captionText.getText().toString(), categoryId);
        }
    }

    /**
     * Implemented by CategoriesFragment, which opens CategoryActivity for the reported id.
     */
    public interface CategoryClickListener {
        void onCategoryClick(String caption, int categoryId);
    }
}
