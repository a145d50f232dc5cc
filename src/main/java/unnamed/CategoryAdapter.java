/*
 * Loads category entries into a paged grid and opens the app list screen when one is tapped.
 * fetchPage sends a category list request built from the meta's key and category and fills the
 * given list. bindCategoryView draws each CategoryInfo as an AppInfoItem. onItemClick passes every
 * loaded name and id, the tapped position and the category type to AppPageListActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import anzhi.pad.ui.AppPageListActivity;

import java.util.List;

public class CategoryAdapter extends PagedListAdapter {

	/**
	 * Extra keys under which onItemClick stores the data for the next screen.
	 */
	public static String EXTRA_CATEGORY_NAMES = "CATEGORY_NAMES";

	public static String EXTRA_CATEGORY_IDS = "CATEGORY_IDS";

	public static String EXTRA_CATEGORY_POSITION = "CATEGORY_POSITION";

	public static String EXTRA_CATEGORY_TYPE = "CATEGORY_TYPE";

	private RecommendPage categoryMeta;

	public CategoryAdapter(ActivityContext context, List<?> items, GridView grid,
			RecommendPage meta) {
		super(context, items, grid);
		this.categoryMeta = meta;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		List data = getItems();
		String names[] = new String[data.size()];
		int ids[] = new int[data.size()];
		for (int i = 0; i < data.size(); i++) {
			String name = ((CategoryInfo) data.get(i)).getName();
			int categoryId = ((CategoryInfo) data.get(i)).getId();
			names[i] = name;
			ids[i] = categoryId;
		}

		Intent intent = new Intent(getContext(), AppPageListActivity.class);
		intent.putExtra(EXTRA_CATEGORY_NAMES, names);
		intent.putExtra(EXTRA_CATEGORY_IDS, ids);
		intent.putExtra(EXTRA_CATEGORY_POSITION, position);
		intent.putExtra(EXTRA_CATEGORY_TYPE, categoryMeta.getCategory());
		getContext().startActivity(intent);
		// A navigation code is appended only for category types 0 and 1.
		if (categoryMeta.getCategory() == 0) {
			NavigationPath.append2(3145729);
		} else if (categoryMeta.getCategory() == 1) {
			NavigationPath.append2(4194305);
		}

	}

	@Override
	protected int fetchPage(List list, int start, int count) {
		SoftCategoryListRequest request = new SoftCategoryListRequest(getContext());
		request.setPath(categoryMeta.getKey());
		return request.setParams(categoryMeta.getCategory(), start, count)
				.setResponseParams(list).execute();
	}

	@Override
	protected ViewHolder bindCategoryView(int position, ViewHolder convertView) {
		Object invoker = getItem(position);
		AppInfoItem view = null;
		// Returns null for anything that is not a CategoryInfo.
		if (!(invoker instanceof CategoryInfo)) {
			return view;
		}
		CategoryInfo info = (CategoryInfo) invoker;
		if (convertView instanceof AppInfoItem) {
			view = (AppInfoItem) convertView;
			view.setData(info);
		} else {
			view = new AppInfoItem(getContext(), this, info);
		}
		view.setPosition(position);
		view.setTitle(info.getName());

		view.setInfoTexts(info.getInfoTexts());

		return view;
	}
}
