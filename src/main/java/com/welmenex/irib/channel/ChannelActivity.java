/*
 * An activity that adds nothing to BaseActivity: onCreate only passes the saved state up and sets
 * no layout.
 */
package com.welmenex.irib.channel;

import android.os.Bundle;

import com.welmenex.irib.ui.BaseActivity;

public final class ChannelActivity
  extends BaseActivity
{
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
}
