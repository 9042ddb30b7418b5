package cn.ralnodor.footballD.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.ralnodor.footballD.MainApp;
import cn.ralnodor.footballD.R;

import java.util.ArrayList;

/**
 * Guide screen with one pager page per drawable in user_guide_images. The user leaves it through a
 * button on the last page.
 */
public class UserGuidePage
  extends Activity
  implements View.OnClickListener
{
  private ArrayList<View> pageViews;
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    ViewPager localViewPager = new ViewPager(this);
    setContentView(localViewPager);
    // initViews must run before the adapter is built, because the adapter takes pageViews as it is
    // at that moment, which would otherwise be null.
    initViews();
    localViewPager.setAdapter(new GuidePagerAdapter(this.pageViews));
  }
  
  private void initViews()
  {
    this.pageViews = new ArrayList<>();
    LayoutInflater localLayoutInflater = getLayoutInflater();
    TypedArray localTypedArray = getResources().obtainTypedArray(R.array.user_guide_images);
    // An empty array gives no pages and so no explore button.
    int i = localTypedArray.length();
    for (int j = 0; j < i; j++)
    {
      // With a null root, the item layout's own root layout params are not applied.
      View localView = localLayoutInflater.inflate(R.layout.item_user_guide, null);
      ImageView localImageView = (ImageView)localView.findViewById(R.id.image);
      Drawable localDrawable = localTypedArray.getDrawable(j);
      localImageView.setImageDrawable(localDrawable);
      // Only the last guide page shows the explore button
      if (j == i - 1)
      {
        ((Button)localView.findViewById(R.id.expore_btn)).setOnClickListener(this);
        // 0 is View.VISIBLE.
        localView.findViewById(R.id.expore_layout).setVisibility(0);
      }
      this.pageViews.add(localView);
    }
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Goes to LoginPage_ when not logged in, otherwise to IndexPage_.
    startActivity(!MainApp.getInstance().isLoggedIn() ? new Intent(this, LoginPage_.class) : new Intent(this, IndexPage_.class));
    // Must follow startActivity to apply to this transition.
    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    // Finishing removes the guide, so back from the next page does not return to it.
    finish();
  }
  
  /**
   * Adapter over views built ahead of time. Each page's key object is its View itself.
   */
  protected class GuidePagerAdapter
    extends PagerAdapter
  {
    private ArrayList<View> pageViews;
    
    public GuidePagerAdapter(ArrayList<View> paramArrayList)
    {
      this.pageViews = paramArrayList;
    }
    
    @Override
    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
      // Only detaches the view. It stays in the list and instantiateItem can add it again.
      paramViewGroup.removeView((View)this.pageViews.get(paramInt));
    }
    
    @Override
    public int getCount()
    {
      return this.pageViews.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
      paramViewGroup.addView((View)this.pageViews.get(paramInt));
      return this.pageViews.get(paramInt);
    }
    
    @Override
    public boolean isViewFromObject(View paramView, Object paramObject)
    {
      // An identity check is enough because instantiateItem returns the very view it added.
      return paramView == paramObject;
    }
  }
}
