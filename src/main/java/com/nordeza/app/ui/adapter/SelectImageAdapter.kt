/*
 * Shows the chosen image paths in a RecyclerView with Glide, plus one extra "add" cell at the end
 * while the list is below maxCount. getItemCount reserves that extra slot, and getItemViewType
 * always gives the last position to AddHolder. Delete buttons remove entries from the shared
 * imageList and redraw every cell. The add button runs the callback registered through
 * setSelectImage.
 */
package com.nordeza.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.nordeza.app.R
import com.nordeza.app.widget.SquareImageView

class SelectImageAdapter(val mContext: Context, val imageList: MutableList<String>, val maxCount: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts as an empty lambda, so tapping add before setSelectImage is called does nothing.
     */
    private var selectImage:(()->Unit) = {}

    fun setSelectImage(selectImage: () -> Unit) {
        this.selectImage = selectImage
    }

    private var inflater: LayoutInflater = LayoutInflater.from(mContext)

    companion object {
        const val ITEM_TYPE_IMAGE = 1
        const val ITEM_TYPE_ADD = 2
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): RecyclerView.ViewHolder{
        return when(viewType){
            ITEM_TYPE_IMAGE -> ImageHolder(inflater.inflate(R.layout.item_select_image, parent, false))
            ITEM_TYPE_ADD -> AddHolder(inflater.inflate(R.layout.item_select_image_add, parent, false))
            else -> throw TypeCastException("null cannot be cast to non-null type androidx.recyclerview.widget.RecyclerView.ViewHolder")
        }
    }

    override fun getItemCount():Int{
        // With maxCount 3, two images give 3 items (two images and the add cell). Three images
        // also give 3 items, so there is no extra slot.
        return if (imageList.size == maxCount) {
            imageList.size
        } else {
            imageList.size + 1
        }
    }


    override fun onBindViewHolder(holder:RecyclerView.ViewHolder, position:Int) {
        if (holder is ImageHolder) {
            holder.deleteView?.setOnClickListener {
                // Removes the index captured when this cell was bound. notifyDataSetChanged then
                // rebinds every cell, so each listener gets a current position.
                imageList.removeAt(position)
                notifyDataSetChanged()
            };

            Glide.with(mContext).load(imageList.get(position)).into(holder.sivIsiImg!!);
        } else if (holder is AddHolder) {
            // When the list is full, the add cell stays in place but its button is hidden.
            if (imageList.size >= maxCount) {
                holder.addView?.visibility = View.GONE
            } else {
                holder.addView?.visibility = View.VISIBLE
            }

            holder.addView?.setOnClickListener {
                selectImage.invoke()
            };

            holder.deleteView?.setOnClickListener {
                imageList.removeAt(position)
                notifyDataSetChanged()
            };

            // This only holds when the list is full. For example, with maxCount 3 and three
            // images, position 2 is an AddHolder, and it shows the third image here.
            if (imageList.size > 0 && imageList.size == itemCount) {
                Glide.with(mContext).load(imageList.get(position)).into(holder.sivIsiImg!!);
            }
        }
    }

     override fun getItemViewType(position:Int):Int {
        // The last position is treated as the add cell even when no extra slot was reserved.
        return if (position + 1 == itemCount) {
            ITEM_TYPE_ADD
        } else {
            ITEM_TYPE_IMAGE
        }
    }

    class ImageHolder : RecyclerView.ViewHolder {

        var sivIsiImg: SquareImageView? = null

        var deleteView: ImageView? = null

        constructor (itemView: View) : super(itemView) {
            sivIsiImg = itemView.findViewById(R.id.sivIsiImg)
            deleteView = itemView.findViewById(R.id.ivIsiiBtnDelete)
        }

    }

    class AddHolder : RecyclerView.ViewHolder {

        var sivIsiImg: SquareImageView? = null

        var addView: ImageView? = null

        var deleteView: ImageView? = null

        constructor (itemView: View) : super(itemView) {
            sivIsiImg = itemView.findViewById(R.id.sivIsiImg)
            addView = itemView.findViewById(R.id.tvIsiaBtnAdd)
            deleteView = itemView.findViewById(R.id.ivIsiiBtnDelete)
        }

    }
}
