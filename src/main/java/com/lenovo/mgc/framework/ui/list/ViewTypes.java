/*
 * Maps integer view type ids to ViewType descriptors, each pairing the id with a name, a layout
 * resource and a view holder class, so list code can turn an item's type id into what to inflate
 * and bind. The table is filled once in the static initializer when the class loads, and
 * afterwards it is only read through the two static getters.
 */
package com.lenovo.mgc.framework.ui.list;

import android.util.SparseArray;

import com.lenovo.mgc.ui.editor3.menuitems.AttBackToParentItemViewHolder;
import com.lenovo.mgc.ui.editor3.menuitems.AttFileItemViewHolder;
import com.lenovo.mgc.ui.editor3.menuitems.AttFolderItemViewHolder;
import com.lenovo.mgc.ui.editor3.menuitems.ImageSelectorItemViewHolder;
import com.lenovo.mgc.ui.editor3.menuitems.ProductItemViewHolder;
import com.lenovo.mgc.ui.image.items.AlbumViewHolder;
import com.lenovonc.mgc.R;

public class ViewTypes{

    public static final int PRODUCT_MENU_ITEM = 0;
    
    public static final int IMAGE_SELECTOR_ITEM = 1;
    
    public static final int ATT_BACK_ITEM = 2;
    
    public static final int ATT_FOLDER_ITEM = 3;
    
    public static final int ATT_FILE_ITEM = 4;

    public static final int ALBUM_FILTRATE = 5;

    public static final int DRAFT_LIST = 43;
    
    
    /**
     * Keyed by the same int constant passed into each ViewType, so a lookup by id returns the
     * descriptor that was built with that id.
     */
    private static SparseArray<ViewType> VIEW_TYPES = new SparseArray<ViewType>();

    static{

        ViewType productMenuItem  = new ViewType(PRODUCT_MENU_ITEM,"productMenuItem", 
                R.layout.editor_menu_item_product,
                ProductItemViewHolder.class);
        VIEW_TYPES.put(PRODUCT_MENU_ITEM, productMenuItem);

        ViewType imageSelectorItem  = new ViewType(IMAGE_SELECTOR_ITEM,"imageSelectorItem", 
                R.layout.editor_menu_item_selectable_image,
                ImageSelectorItemViewHolder.class);
        VIEW_TYPES.put(IMAGE_SELECTOR_ITEM, imageSelectorItem);
        
        ViewType attBackItem  = new ViewType(ATT_BACK_ITEM,"attBackItem", 
        R.layout.editor_menu_item_att_toparentfolder,
        AttBackToParentItemViewHolder.class);
        VIEW_TYPES.put(ATT_BACK_ITEM, attBackItem);
        
        ViewType  attFolderItem = new ViewType(ATT_FOLDER_ITEM, "attFolderItem", 
            R.layout.editor_menu_item_att_folder,
            AttFolderItemViewHolder.class);
        VIEW_TYPES.put(ATT_FOLDER_ITEM, attFolderItem);
        
        ViewType  attFileItem = new ViewType(ATT_FILE_ITEM, "attFileItem", 
            R.layout.editor_menu_item_att_file,
            AttFileItemViewHolder.class);
        VIEW_TYPES.put(ATT_FILE_ITEM, attFileItem);

        ViewType  albumFiltrate = new ViewType(ALBUM_FILTRATE, "albumFiltrate",
                R.layout.card_album_filtrate, AlbumViewHolder.class);
        VIEW_TYPES.put(ALBUM_FILTRATE, albumFiltrate);

    }
    
    /**
     * Returns null for an id that was never put, such as DRAFT_LIST (43), because SparseArray.get
     * yields null for absent keys.
     */
    public static ViewType getViewType(int viewTypeId){
        return VIEW_TYPES.get(viewTypeId);
    }
    
    
    /**
     * Counts only registered entries, six here, not the highest id; since DRAFT_LIST (43) is
     * outside the map, ids do not form a dense range below this count.
     */
    public static int getViewTypeCount(){
        return VIEW_TYPES.size();
    }
    
}
