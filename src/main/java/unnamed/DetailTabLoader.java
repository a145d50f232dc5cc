/*
 * Image item whose icon is an AppIconView and whose cache key is its data itself.
 */
package unnamed;

class DetailTabLoader extends ImageItemBase {

    final DetailPage owner;
    public DetailTabLoader(DetailPage owner, BaseActivity context, String params) {
        super(context, params);
        this.owner = owner;
    }

    @Override
    protected void initView() {
        // The icon view is created here, not passed in.
        iconView = new AppIconView(getContext(),0);
    }

    @Override
    protected Object getKey() {
        return getData();
    }
}
