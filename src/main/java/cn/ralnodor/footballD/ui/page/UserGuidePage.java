/*
 * Shows a swipeable guide: onCreate makes a ViewPager the content, initViews inflates one page for
 * each drawable in the user_guide_images array, and GuidePagerAdapter serves those prebuilt views
 * by position. The last page's button opens the login page or the index page, depending on login
 * state, and then finishes this activity.
 */
package cn.ralnodor.footballD.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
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

public class UserGuidePage
  extends Activity
  implements View.OnClickListener
{
  private ArrayList<View> pageViews;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    ViewPager viewPager = new ViewPager(this);
    setContentView(viewPager);
    // Must run before the adapter is built, because the adapter keeps the pageViews list filled
    // here.
    initViews();
    viewPager.setAdapter(new GuidePagerAdapter(this.pageViews));
  }
  
  private void initViews()
  {
    this.pageViews = new ArrayList<>();
    LayoutInflater inflater = getLayoutInflater();
    TypedArray images = getResources().obtainTypedArray(R.array.user_guide_images);
    int count = images.length();
    // With an empty image array, the loop adds no pages, so no explore button is ever wired.
    for (int j = 0; j < count; j++)
    {
      View page = inflater.inflate(R.layout.item_user_guide, null);
      ImageView imageView = (ImageView)page.findViewById(R.id.image);
      imageView.setImageDrawable(images.getDrawable(j));
      // Only the last guide page shows the explore button
      if (j == count - 1)
      {
        ((Button)page.findViewById(R.id.expore_btn)).setOnClickListener(this);
        page.findViewById(R.id.expore_layout).setVisibility(View.VISIBLE);
      }
      this.pageViews.add(page);
    }
  }
  
  @Override
  public void onClick(View v)
  {
    // finish() after starting the next page means back does not return to the guide.
    startActivity(!MainApp.getInstance().isLoggedIn() ? new Intent(this, LoginPage_.class) : new Intent(this, IndexPage_.class));
    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    finish();
  }
  
  protected class GuidePagerAdapter
    extends PagerAdapter
  {
    private ArrayList<View> pageViews;
    
    public GuidePagerAdapter(ArrayList<View> pageViews)
    {
      this.pageViews = pageViews;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      // Pages are built once in initViews and only detached here, so instantiateItem can add the
      // same view again later.
      container.removeView(this.pageViews.get(position));
    }
    
    @Override
    public int getCount()
    {
      return this.pageViews.size();
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      container.addView(this.pageViews.get(position));
      return this.pageViews.get(position);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      // instantiateItem returns the page view itself as its key, so an identity check is enough.
      return view == object;
    }
  }
}
