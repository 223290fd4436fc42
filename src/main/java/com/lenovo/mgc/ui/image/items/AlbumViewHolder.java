/*
 * Binds one album entry to its list row. onCreate looks up the cover, name, picture-count and
 * selection views once, and updateView fills them from an AlbumItemRawData each time the row is
 * bound. The cover is first reset to a default drawable and then, if the item has an image, loaded
 * through the shared ImageLoader from a URL built by the app context. refresh does nothing.
 */
package com.lenovo.mgc.ui.image.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.framework.ui.list.LeViewHolder;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumViewHolder extends LeViewHolder
{
    private TextView      albumName;
    private TextView      albumPicsCount;
    private ImageView     albumPic;
    private ImageView     vSelected;
    private AlbumItemRawData    rawData;

    
    @Override
    public void onCreate( View view )
    {
        albumPic = (ImageView) view.findViewById( R.id.albumImage );
        albumName = (TextView) view.findViewById( R.id.album_name );
        albumPicsCount = (TextView) view.findViewById( R.id.pics_count );
        vSelected = (ImageView)view.findViewById( R.id.isSelected );
    }
    
    @Override
    public void updateView( RawData rawData )
    {
        // Any other RawData type, or null (instanceof is false for null), is logged, and the row
        // keeps its previous contents.
        if ( ! ( rawData instanceof AlbumItemRawData ) )
        {
            LogHelper.e( "AlbumItemViewHolder::update rawData type doesnt match " + rawData );
            return;
        }
        
        this.rawData = (AlbumItemRawData) rawData;

        // Reset before loading, so a recycled row does not keep the previous album's cover while
        // the new one loads or when this album has no image.
        albumPic.setImageResource( R.drawable.icon_default_image );
        if ( this.rawData.getImage() != null )
        {
        	ImageLoader imageLoader = ImageLoader.getInstance();
            String imageUrl = MgcContextProxy.getLegcContext( getContext() ).getImageUrlFormFile( this.rawData.getImage() );
            imageLoader.displayImage( imageUrl, albumPic );
        }
        
        albumName.setText( this.rawData.getAlbumName() );
        // The count is shown in parentheses after the name, e.g. 12 pictures gives " (12)".
        albumPicsCount.setText( " (" + this.rawData.getPicsCount() + ")" );
        // GONE rather than INVISIBLE, so the check mark takes no space when the album is
        // unselected.
        if ( this.rawData.isSelected() )
        {
        	vSelected.setVisibility(View.VISIBLE);
        }
        else
        {
        	vSelected.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void refresh()
    {
    }
}
