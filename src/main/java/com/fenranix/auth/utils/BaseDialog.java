package com.fenranix.auth.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BaseDialog {

    public static class Builder {
        private Dialog mDialog;
        private ViewHolder mViewHolder;
        private Context mContext;
        private View mView;

        public Builder(Activity context) {
            this.mContext = context;
            initView();
        }

        /**
         * Set Hint Dialog Title
         *
         * @param text Title
         */
        public Builder setTitle(CharSequence text) {
            mViewHolder.tvTitle.setText(text);
            return this;
        }

        /**
         * Set Hint Dialog Title
         *
         * @param text       Title
         * @param colorResId text Color
         */
        public Builder setTitle(CharSequence text, int colorResId) {
            mViewHolder.tvTitle.setText(text);
            mViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, colorResId));
            return this;
        }

        /**
         * Set Hint Dialog Title
         *
         * @param textResId title resId
         */
        public Builder setTitle(int textResId) {
            mViewHolder.tvTitle.setText(textResId);
            return this;
        }

        /**
         * Set Hint Dialog Title
         *
         * @param textResId  title resId
         * @param colorResId text Color resId
         */
        public Builder setTitle(int textResId, int colorResId) {
            mViewHolder.tvTitle.setText(textResId);
            mViewHolder.tvTitle.setTextColor(ContextCompat.getColor(mContext, colorResId));
            return this;
        }

        /**
         * Set Hint Dialog Message
         *
         * @param text Message
         */
        public Builder setMessage(CharSequence text) {
            mViewHolder.tvMessage.setText(text);
            return this;
        }

        /**
         * Set Hint Dialog Message
         *
         * @param text       Message
         * @param colorResId text Color
         */
        public Builder setMessage(CharSequence text, int colorResId) {
            mViewHolder.tvMessage.setText(text);
            mViewHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, colorResId));
            return this;
        }

        /**
         * Set Hint Dialog Message
         *
         * @param textResId message resId
         */
        public Builder setMessage(int textResId) {
            mViewHolder.tvMessage.setText(textResId);
            return this;
        }

        /**
         * Set Hint Dialog Message
         *
         * @param textResId  message resId
         * @param colorResId text Color resId
         */
        public Builder setMessage(int textResId, int colorResId) {
            mViewHolder.tvMessage.setText(textResId);
            mViewHolder.tvMessage.setTextColor(ContextCompat.getColor(mContext, colorResId));
            return this;
        }


        /**
         * Left Button
         *
         * @param text     button Text
         * @param listener events
         */
        public Builder setLeftButton(CharSequence text, final View.OnClickListener listener) {
            mViewHolder.tvLeftButton.setText(text);
            mViewHolder.tvLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        /**
         * Left Button
         *
         * @param text       button Text
         * @param colorResId text Color
         * @param listener   event
         */
        public Builder setLeftButton(CharSequence text, int colorResId, final View.OnClickListener listener) {
            mViewHolder.tvLeftButton.setText(text);
            mViewHolder.tvLeftButton.setTextColor(ContextCompat.getColor(mContext, colorResId));
            mViewHolder.tvLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        /**
         * Right Button
         *
         * @param text     button Text
         * @param listener event
         */
        public Builder setRightButton(CharSequence text, final View.OnClickListener listener) {
            mViewHolder.tvRightButton.setText(text);
            mViewHolder.tvRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        /**
         * Right Button
         *
         * @param text       button Text
         * @param colorResId text Color
         * @param listener   event
         */
        public Builder setRightButton(CharSequence text, int colorResId, final View.OnClickListener listener) {
            mViewHolder.tvRightButton.setText(text);
            mViewHolder.tvRightButton.setTextColor(ContextCompat.getColor(mContext, colorResId));
            mViewHolder.tvRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return this;
        }

        /**
         * Dialog Click Back Arrow to Cancel
         *
         * @param flag bol
         */
        public Builder setCancelable(boolean flag) {
            mDialog.setCancelable(flag);
            return this;
        }

        /**
         * Dialog Click Other Place to Cancel
         *
         * @param flag bol
         */
        public Builder setCanceledOnTouchOutside(boolean flag) {
            mDialog.setCanceledOnTouchOutside(flag);
            return this;
        }

        /**
         * Show Dialog Method
         */
        public void show() {
            if (mDialog != null) {
                mDialog.show();
            }
        }

        /**
         * Dismiss Dialog Method
         */
        public void dismiss() {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        /**
         * Initial Dialog(Make Custom Dialog viewable)
         */
        @SuppressLint("InflateParams")
        private void initView() {
            int themeresId = WecanUtil.getStyle(mContext, "NoTitleTranslucentTheme");
            mDialog = new Dialog(mContext, themeresId);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            int resId = WecanUtil.getLayout(mContext, "alertmessage");
            mView = LayoutInflater.from(mContext).inflate(resId, null);
            mViewHolder = new ViewHolder(mView);
            mDialog.setContentView(mView);
        }

        /**
         * Make Custom Dialog to An Object
         * 將自定義的hint dialog轉成物件(建構同時初始化findViewById())
         */
        class ViewHolder {
            TextView tvTitle;
            TextView tvMessage;
            Button tvRightButton;
            Button tvLeftButton;

            ViewHolder(View view) {
                tvTitle = view.findViewById(WecanUtil.getID(mContext,"title"));
                tvMessage = view.findViewById(WecanUtil.getID(mContext,"message"));
                tvRightButton = view.findViewById(WecanUtil.getID(mContext,"btn_cancel"));
                tvLeftButton = view.findViewById(WecanUtil.getID(mContext,"btn_leftbtn"));
            }
        }
    }
}
