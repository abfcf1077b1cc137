/*
 * Holds the icon and name views of one item row.
 */
package com.welririx.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 单个条目结构
 */
class TopicTypeItem {
	ImageView selectedIco;
	TextView itemName;
}
