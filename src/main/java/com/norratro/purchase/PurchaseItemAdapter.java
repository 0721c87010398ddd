/*
 * Supplies rows for a list of purchasable items, pairing each PurchaseItem with the icon path at
 * the same index of a second list. getView recycles row views and caches their child views in a
 * ViewHolder stored as the row's tag. On every call it fills in the name, the price text and an
 * icon loaded by loadBitmap. Layout, view and string ids are resolved by name through GgeeSession
 * rather than through generated R fields.
 */
package com.norratro.purchase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.GgeeSession;
import com.norratro.api.PurchaseItem;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DebugLog;
import com.norratro.utils.service.ImageDataLoader;

import java.io.InputStream;
import java.util.ArrayList;

public class PurchaseItemAdapter extends BaseAdapter
{
    /**
     * Indexed in step with items: getView asks for the path at the same position, so this list
     * needs at least as many entries as items. A null or empty entry means the row shows no icon.
     */
    private final ArrayList<String> filePaths;
    private final ArrayList<PurchaseItem> items;
	private final LayoutInflater inflater;
    private final Context context;
    
    public PurchaseItemAdapter( Context context, ArrayList<PurchaseItem> items, ArrayList<String> filePaths )
    {
    	this.context = context;
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.items = items;
		this.filePaths = filePaths;
    }

    /**
     * Tries three sources in order: an asset path from AssetPathResolver, then bytes from
     * ImageDataLoader, then the path read as a file. A successful asset open returns at once, even
     * if decoding gives null. A failing open only logs and falls through to the other sources.
     */
    private Bitmap loadBitmap( int position )
    {
        Bitmap bitmap;
        String filePath = filePaths.get( position );
        
        DebugLog.debug("filePath:" + filePath);
        
        // No path yields null, which getView shows by hiding the icon.
        if ((null == filePath) || (0 == filePath.length()))
        {
            bitmap = null;
        }
        else
        {
            String assetFilePath = AssetPathResolver.resolve( filePath );
            
            if (assetFilePath != null)
            {
                AssetManager assetManager = context.getResources().getAssets();
                
                InputStream inputStream;

				try
				{
					inputStream = assetManager.open(assetFilePath);
					bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				}
				
				catch (Exception e)
				{
				    e.printStackTrace();
				}
            }
        
            byte[] imageBuffer = ImageDataLoader.load(filePath);
            
            if (imageBuffer != null)
            {
                bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
            }
            else
            {
                bitmap = null;
            }

            // Also reached when the bytes were present but could not be decoded, since
            // decodeByteArray then gives null.
            if (null == bitmap)
            {
                bitmap = BitmapFactory.decodeFile( filePaths.get( position ) );
            }
        }
        
        return bitmap;
    }
    
    public PurchaseItem getEntry( int position )
    {
        return items.get( position );
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem( int position )
    {
        return getEntry( position );
    }

    @Override
    public long getItemId( int position )
    {
        // Ids are just positions, so they stay stable only while the items list is unchanged.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;
        
        if ( null == convertView )
        {
            int itemLayoutId = GgeeSession.getInstance().getResourceId( "R.layout.ggee_purchase_item_list_item" );
            // Inflated without a parent, so the list does not supply layout params for the
            // layout's root.
            convertView = inflater.inflate( itemLayoutId, null );
            
            int iconId = GgeeSession.getInstance().getResourceId( "R.id.ggee_icon" );
            ImageView icon = (ImageView)convertView.findViewById( iconId );
            
            int itemNameId = GgeeSession.getInstance().getResourceId( "R.id.ggee_item_name" );
            TextView itemName = (TextView)convertView.findViewById( itemNameId );
            
            int coinQuantityId = GgeeSession.getInstance().getResourceId( "R.id.ggee_item_coin_quantity" );
            TextView coinQuantity = (TextView)convertView.findViewById( coinQuantityId );
            
            holder = new ViewHolder();
            holder.icon = icon;
            holder.itemName = itemName;
            holder.coinQuantity = coinQuantity;
            
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        PurchaseItem entry = items.get( position );
        // Decoded synchronously on every bind, for new and recycled rows alike; nothing caches the
        // bitmap.
        Bitmap bitmap = loadBitmap(position);
        
        if (bitmap != null)
        {
            holder.icon.setVisibility( View.VISIBLE );
            holder.icon.setImageBitmap( bitmap );
        }
        else
        {
            // Both branches set visibility because a recycled row keeps the state of the item it
            // showed before; GONE also collapses the icon's space.
            holder.icon.setVisibility( View.GONE );
        }

        holder.itemName.setText( entry.getName() );
        // The price string resource is a format template that is filled with entry.getPrice().
        String itemCost = context.getString( GgeeSession.getInstance().getResourceId("R.string.ggee_item_price") );
        holder.coinQuantity.setText( String.format( itemCost, entry.getPrice() ) );
        
        return convertView;
    }
}
