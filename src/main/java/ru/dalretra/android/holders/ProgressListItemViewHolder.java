/*
 * Loading-indicator row from the progress_list_item layout; bindViews keeps its ProgressWheel and
 * separator view in fields for the caller to use.
 */
package ru.dalretra.android.holders;

import app.viewholder.BaseViewHolder2;

import com.pnikosis.materialishprogress.ProgressWheel;

import ru.dalretra.android.R;

/**
 * Элемент списка с индикатором загрузки.
 */
public class ProgressListItemViewHolder extends BaseViewHolder2 {
	public ProgressWheel progressBar;

	@Override
	protected void bindViews() {
		progressBar = (ProgressWheel) itemView.findViewById(R.id.progress_bar);
		separatorView = itemView.findViewById(R.id.separator);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.progress_list_item;
	}
}
