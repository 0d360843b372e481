/*
 * Pages through a list of media items and lets the user select them, capping the selection at 9,
 * and mark images for sending as originals. The ViewPager shows one PhotoPreview per item in
 * photos. onPageSelected tracks the visible index in current and refreshes the checkboxes, the
 * counter and the size label through updatePercent. The click handlers toggle the item at current
 * in mPreviewSelected, which they match to items by original path. That list goes back to the
 * caller as "selected", with RESULT_OK from the next-step button or RESULT_CANCELED from back.
 * photos, current and mPreviewSelected are never assigned here, so they must be set before
 * bindData and before any click.
 */
package com.rentedor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedor.R;
import com.rentedor.model.MediaModel;
import com.rentedor.util.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class BasePhotoPreviewActivity extends Activity
  implements ViewPager.OnPageChangeListener, View.OnClickListener
{
  private ImageButton btnBack;
  private ImageView btnOriginalSelect;
  private ImageView btnSelect;
  Button btnOk;
  private RelativeLayout layoutBottom;
  private RelativeLayout layoutTop;
  private ViewPager mViewPager;
  protected List<MediaModel> photos;
  public static final int REQUEST_PHOTO = 0;
  /**
   * Shared with the caller through the "selected" extra. Entries are matched to photos by original
   * path, not by reference, except for entries with no path.
   */
  protected ArrayList<MediaModel> mPreviewSelected;
  private TextView tvOriginalSize;
  private TextView tvPercent;
  protected boolean isCamera = false;
  /**
   * Index of the page on screen. All the selection helpers read this field rather than their
   * position argument.
   */
  protected int current;
  /**
   * True while the top and bottom bars are animated off screen. Each tap on a page flips it.
   */
  protected boolean isUp;
  private boolean isSelected = false;
  private boolean isOriginalSelected = false;

  private PagerAdapter mPagerAdapter = new PagerAdapter()
  {
    public int getCount()
    {
      // Returns 0 while photos is null, so the pager can be attached before data arrives without
      // an index error.
      return BasePhotoPreviewActivity.this.photos == null ? 0 : BasePhotoPreviewActivity.this.photos.size();
    }

	public View instantiateItem(ViewGroup container, int position) {   
		Log.d("ViewPager", "PagerAdapter position = " + position);

      // A fresh PhotoPreview is built for each page. mContext is set to the activity itself, while
      // the view is built with the application context.
      PhotoPreview photoPreview = new PhotoPreview(BasePhotoPreviewActivity.this.getApplicationContext());
      photoPreview.mContext = BasePhotoPreviewActivity.this;
      container.addView(photoPreview);

      MediaModel item = BasePhotoPreviewActivity.this.photos.get(position);
      photoPreview.isCamera = BasePhotoPreviewActivity.this.isCamera;
      photoPreview.mItem = item;
      photoPreview.loadImage(BasePhotoPreviewActivity.this.photos.get(position));
      photoPreview.setOnClickListener(BasePhotoPreviewActivity.this.photoItemClickListener);

      return photoPreview;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
      PhotoPreview ppv = (PhotoPreview)object;
      // Each page view is destroyed and removed on discard, which pairs with its creation in
      // instantiateItem.
      ppv.destroy();
      container.removeView(ppv);
    }

    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }
  };

  private View.OnClickListener photoItemClickListener = new View.OnClickListener()
  {
    public void onClick(View v)
    {
      if (!BasePhotoPreviewActivity.this.isUp)
      {
        // Slides the top bar up and the bottom bar down. setFillAfter(true) keeps them off screen
        // after the animation ends.
        new AnimationUtil(BasePhotoPreviewActivity.this.getApplicationContext(), R.anim.translate_up).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(BasePhotoPreviewActivity.this.layoutTop);
        new AnimationUtil(BasePhotoPreviewActivity.this.getApplicationContext(), R.anim.translate_down).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(BasePhotoPreviewActivity.this.layoutBottom);
        BasePhotoPreviewActivity.this.isUp = true;
      }
      else
      {
        // Plays the return animations that bring both bars back into view.
        new AnimationUtil(BasePhotoPreviewActivity.this.getApplicationContext(), R.anim.translate_down_current).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(BasePhotoPreviewActivity.this.layoutTop);
        new AnimationUtil(BasePhotoPreviewActivity.this.getApplicationContext(), R.anim.translate_up_current).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(BasePhotoPreviewActivity.this.layoutBottom);
        BasePhotoPreviewActivity.this.isUp = false;
      }
    }
  };

  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    requestWindowFeature(1);
    setContentView(R.layout.activity_photopreview);

    this.layoutTop = ((RelativeLayout)findViewById(R.id.layout_top_app));
    this.layoutBottom = ((RelativeLayout)findViewById(R.id.layout_bottom_app));
    this.btnBack = ((ImageButton)findViewById(R.id.btn_back_app));
    this.tvPercent = ((TextView)findViewById(R.id.tv_percent_app));
    this.mViewPager = ((ViewPager)findViewById(R.id.vp_base_app));

    this.btnOriginalSelect = ((ImageView)findViewById(R.id.btn_original_select));
    this.btnSelect = ((ImageView)findViewById(R.id.btn_select));
    this.tvOriginalSize = ((TextView)findViewById(R.id.tv_original_size));

    this.btnOk = ((Button)findViewById(R.id.btn_right_lh));

    this.btnBack.setOnClickListener(this);
    this.btnSelect.setOnClickListener(this);
    this.btnOriginalSelect.setOnClickListener(this);
    this.mViewPager.setOnPageChangeListener(this);
    this.btnOk.setOnClickListener(this);
    this.layoutBottom.setOnClickListener(this);
    findViewById(R.id.rl_ori_pic).setOnClickListener(this);

    // Fades the activity in on entry. The 0 means no animation is applied to the activity being
    // left.
    overridePendingTransition(R.anim.activity_alpha_action_in, 0);
  }

  /**
   * Attaches the adapter and then jumps to current, so current must already hold a valid index
   * into photos.
   */
  protected void bindData() { this.mViewPager.setAdapter(this.mPagerAdapter);
    this.mViewPager.setCurrentItem(this.current);
  }

  public void onClick(View v)
  {
    if (v.getId() == R.id.btn_right_lh) {
      ok();
    }
    if (v.getId() == R.id.btn_back_app) {
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      // Back still sends the current selection, with RESULT_CANCELED, so the caller can stay in
      // sync with toggles made here.
      bundle.putSerializable("selected", this.mPreviewSelected);
      intent.putExtras(bundle);
      setResult(RESULT_CANCELED, intent);
      finish();
    }
    if ((v.getId() == R.id.btn_original_select) || (v.getId() == R.id.rl_ori_pic)) {
      // is_selected is true when the click is about to add the item. The limit checks apply only
      // to additions, so an item that is already selected can still have its original flag
      // toggled.
      boolean is_selected = !isSelected(this.current);
      if (is_selected) {
        // A full list of 9 blocks any further addition.
        if (this.mPreviewSelected.size() >= 9) {
          Toast.makeText(this, "你最多只能选择9个图片或者视频", 0).show();
          return;
        }
        if (this.photos.get(this.current).getmType() == MediaModel.TYPE_VIDEO)
          if (this.photos.get(this.current).getmVideo().getFileSize() > 31457280L) {
            Toast.makeText(this, "该文件大于30m，不支持上传", 1).show();
            return;
          }
      }
      setOriginalSelected(this.current);
      boolean is_original = isOriginalSelected(this.current);
      // An original item is always selected too, so both boxes show as pressed. When the flag is
      // cleared, the item stays selected and only the original box is reset.
      if (is_original) {
        this.btnOriginalSelect.setImageResource(R.drawable.ic_selectbox_pressed);
        this.btnSelect.setImageResource(R.drawable.ic_checkbox_pressed);
      } else {
        this.btnOriginalSelect.setImageResource(R.drawable.ic_selectbox_normal);
      }
    }if (v.getId() == R.id.btn_select) {
      // Computed before setSelected runs, so the checkbox icon is set to the state the toggle is
      // about to produce.
      boolean is_selected = !isSelected(this.current);

      if (is_selected) {
        if (this.mPreviewSelected.size() >= 9) {
          Toast.makeText(this, "你最多只能选择9个图片或者视频", 0).show();
          return;
        }
        if (this.photos.get(this.current).getmType() == MediaModel.TYPE_VIDEO)
          if (this.photos.get(this.current).getmVideo().getFileSize() > 31457280L) {
            Toast.makeText(this, "该文件大于30m，不支持上传", 1).show();
            return;
          }
      }

      if (is_selected)
        this.btnSelect.setImageResource(R.drawable.ic_checkbox_pressed);
      else {
        this.btnSelect.setImageResource(R.drawable.ic_checkbox_normal);
      }

      // Toggles membership: the item is removed if its path is already in the list, and added with
      // checked set otherwise.
      setSelected(this.current);

      boolean is_original = isOriginalSelected(this.current);
      if (is_original) {
        this.btnOriginalSelect.setImageResource(R.drawable.ic_selectbox_pressed);
      } else {
        this.btnOriginalSelect.setImageResource(R.drawable.ic_selectbox_normal);
      }
    }
  }

  private void ok()
  {
    // An empty selection finishes with RESULT_CANCELED and no data.
    if (this.mPreviewSelected.isEmpty()) {
      setResult(RESULT_CANCELED);
    } else {
      Intent data = new Intent();

      Bundle bundle = new Bundle();
      bundle.putSerializable("selected", this.mPreviewSelected);
      data.putExtras(bundle);
      setResult(RESULT_OK, data);
    }
    finish();
  }

  public void onPageScrollStateChanged(int arg0)
  {
  }

  public void onPageScrolled(int arg0, float arg1, int arg2)
  {
  }

  public void onPageSelected(int arg0)
  {
	Log.d("ViewPager", " onPageSelected arg0 = " + arg0);
	// Updates current before updatePercent, which reads the item on screen from it.
	this.current = arg0;
    updatePercent();
  }


  public void onBackPressed()
  {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putSerializable("selected", this.mPreviewSelected);
    intent.putExtras(bundle);
    setResult(RESULT_CANCELED, intent);
    finish();
  }

  private void setSelected(int position) {
    // Works on photos.get(current). An item that is removed keeps its checked and original flags
    // as they were.
    MediaModel item = this.photos.get(this.current);

	MediaModel selected_item = null;
    String url = null;
    boolean res = false;

	if (item.getmType() == MediaModel.TYPE_IMG) {
		url = item.getmPhoto().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_VIDEO) {
		url = item.getmVideo().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_AUDIO) {
		url = item.getmAudio().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_CAMERA) {

	}

	// Compares each selected entry's original path with the current item's path, so a different
	// MediaModel object for the same file still counts as a match.
	for (MediaModel sel : this.mPreviewSelected) {
		String sel_url = null;
		if (sel.getmType() == MediaModel.TYPE_IMG) {
			sel_url = sel.getmPhoto().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_VIDEO) {
			sel_url = sel.getmVideo().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_AUDIO) {
			sel_url = sel.getmAudio().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_CAMERA) {

		}

		// A selected entry of type 10002 leaves sel_url null, so it is matched by identity instead.
		if (sel_url == null ? sel == item : sel_url.equals(url))
		{
			res = true;
			selected_item = sel;
			break;
		}
	}

	if (res) {
      // Removing the matched entry, not item, handles the case where the list holds a different
      // object for the same file.
      this.mPreviewSelected.remove(selected_item);
    } else {
      item.setChecked(true);
      this.mPreviewSelected.add(item);
    }

    updateNextStepBtn();
  }

  private boolean isSelected(int positon) {
	boolean res = false;

    // The item's path is looked up the same way as in setSelected, so the two methods agree on
    // what counts as selected.
    MediaModel item = this.photos.get(this.current);

    String url = null;
	if (item.getmType() == MediaModel.TYPE_IMG) {
		url = item.getmPhoto().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_VIDEO) {
		url = item.getmVideo().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_AUDIO) {
		url = item.getmAudio().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_CAMERA) {

	}

	for (MediaModel sel : this.mPreviewSelected) {
		String sel_url = null;
		if (sel.getmType() == MediaModel.TYPE_IMG) {
			sel_url = sel.getmPhoto().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_VIDEO) {
			sel_url = sel.getmVideo().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_AUDIO) {
			sel_url = sel.getmAudio().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_CAMERA) {

		}

		// An entry with no path matches only the very same object.
		if (sel_url == null ? sel == item : sel_url.equals(url))
		{
			res = true;
			break;
		}
	}

    return res;
  }

  /**
   * Flips the original flag on the current item. An item that is not yet selected is added with
   * both checked and original set, which is why the click handler checks the limits first.
   */
  private void setOriginalSelected(int position)
  {
    MediaModel item = this.photos.get(this.current);

	MediaModel selected_item = null;
    String url = null;
    boolean selected = false;
	boolean original = false;

	if (item.getmType() == MediaModel.TYPE_IMG) {
		url = item.getmPhoto().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_VIDEO) {
		url = item.getmVideo().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_AUDIO) {
		url = item.getmAudio().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_CAMERA) {

	}

	for (MediaModel sel : this.mPreviewSelected) {
		String sel_url = null;
		if (sel.getmType() == MediaModel.TYPE_IMG) {
			sel_url = sel.getmPhoto().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_VIDEO) {
			sel_url = sel.getmVideo().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_AUDIO) {
			sel_url = sel.getmAudio().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_CAMERA) {

		}

		if (sel_url == null ? sel == item : sel_url.equals(url))
		{
			selected = true;
			original = sel.isOriginal();
			selected_item = sel;
			break;
		}
	}

	if (selected)
	{
		if (original)
		{
			// Removing and then re-adding moves the entry to the end of the list, so its order in
			// the list changes on every toggle.
			this.mPreviewSelected.remove(selected_item);
			selected_item.setOriginal(false);
			this.mPreviewSelected.add(selected_item);
		}
		else
		{
			this.mPreviewSelected.remove(selected_item);
			selected_item.setOriginal(true);
			this.mPreviewSelected.add(selected_item);
		}
	}
	else
	{
		item.setChecked(true);
		item.setOriginal(true);
		this.mPreviewSelected.add(item);
	}

    updateNextStepBtn();
  }

  /**
   * Returns false when the current item is not in the selection at all, so an unselected item
   * never shows as original.
   */
  private boolean isOriginalSelected(int positon) {
	boolean res = false;

    MediaModel item = this.photos.get(this.current);

	String url = null;
	if (item.getmType() == MediaModel.TYPE_IMG) {
		url = item.getmPhoto().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_VIDEO) {
		url = item.getmVideo().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_AUDIO) {
		url = item.getmAudio().getOriginalPath();
	} else if (item.getmType() == MediaModel.TYPE_CAMERA) {

	}

	for (MediaModel sel : this.mPreviewSelected) {
		String sel_url = null;
		if (sel.getmType() == MediaModel.TYPE_IMG) {
			sel_url = sel.getmPhoto().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_VIDEO) {
			sel_url = sel.getmVideo().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_AUDIO) {
			sel_url = sel.getmAudio().getOriginalPath();
		} else if (sel.getmType() == MediaModel.TYPE_CAMERA) {
		}

		if (sel_url == null ? sel == item : sel_url.equals(url))
		{
			res = sel.isOriginal();
			break;
		}
	}

    return res;
  }

  protected void updatePercent()
  {
    // current is zero-based, so the first of 5 pages shows as "1/5".
    this.tvPercent.setText(this.current + 1 + "/" + this.photos.size());

    boolean is_selected = isSelected(this.current);
    if (is_selected)
      this.btnSelect.setImageResource(R.drawable.ic_checkbox_pressed);
    else {
      this.btnSelect.setImageResource(R.drawable.ic_checkbox_normal);
    }

    // The original option and size label are shown only for images. Other types hide both, using
    // GONE so that they take no space.
    if (this.photos.get(this.current).getmType() == MediaModel.TYPE_IMG)
    {
      this.btnOriginalSelect.setVisibility(View.VISIBLE);
      this.tvOriginalSize.setVisibility(View.VISIBLE);

      boolean is_original = isOriginalSelected(this.current);
      if (is_original)
        this.btnOriginalSelect.setImageResource(R.drawable.ic_selectbox_pressed);
      else {
        this.btnOriginalSelect.setImageResource(R.drawable.ic_selectbox_normal);
      }

      // Sizes below 1024 bytes are shown in bytes. Sizes below 1048576 are shown in whole K using
      // integer division, so 5000 bytes shows as 4K. Larger sizes are shown in M to one decimal,
      // so 2621440 bytes shows as 2.5M.
      long fileSize = this.photos.get(this.current).getmPhoto().getFileSize();

      if (fileSize < 1024L)
        this.tvOriginalSize.setText("原图(" + fileSize + "B)");
      else if ((fileSize >= 1024L) && (fileSize < 1048576L)) {
        fileSize /= 1024L;
        this.tvOriginalSize.setText("原图(" + fileSize + "K)");
      } else if (fileSize >= 1048576L) {
        double size = fileSize / 1048576.0D;
        size = Math.round(10.0D * size) / 10.0D;
        this.tvOriginalSize.setText("原图(" + size + "M)");
      }
    } else {
      this.btnOriginalSelect.setVisibility(View.GONE);
      this.tvOriginalSize.setVisibility(View.GONE);
    }

    updateNextStepBtn();
  }

  private void updateNextStepBtn()
  {
    // The button is disabled when nothing is selected. Otherwise it shows the count against the
    // limit of 9, as in "下一步(3/9)".
    if (this.mPreviewSelected.isEmpty()) {
      this.btnOk.setEnabled(false);
      this.btnOk.setText("下一步");
    } else {
      this.btnOk.setEnabled(true);
      this.btnOk.setText("下一步(" + this.mPreviewSelected.size() + "/9)");
    }
  }
}
