/*
 * A view holder with no fields whose constructor passes a null view and a null adapter to
 * FlexibleViewHolder.
 */
package com.zenrirex.mikvahcloud.flex;

import eu.davidea.viewholders.FlexibleViewHolder;

class FlexItemFormNote$Holder extends FlexibleViewHolder {

  protected FlexItemFormNote$Holder() {
    super(null, null);
  }
}
