package com.zenrirex.mikvahcloud.flex;

import i0.BaseViewHolder;

/**
 * Holder created with no view and no adapter; both are passed as null.
 */
class FlexItemFormNote$Holder extends BaseViewHolder {

  protected FlexItemFormNote$Holder() {
    super(null, null);
  }
}
