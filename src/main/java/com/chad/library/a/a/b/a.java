/*
 * Holds a display mode, 1 by default, and turns it into enable flags for up to three child view
 * ids that a subclass supplies through d(), e() and f(). Each flag and id goes to a b_2 setter; a
 * third id of 0 means that view is skipped.
 */
package com.chad.library.a.a.b;

import com.chad.library.a.a.b_2;

public abstract class a {
  private int a = 1;
  private boolean b = false;

  /**
   * 设置显示模式
   */
  public void a(int mode) {
    this.a = mode;
  }

  public int a() {
    return this.a;
  }

  public void a(b_2 childViewSetter) {
    // Mode 1 sends false for every id; modes 2, 3 and 4 send true only for the first, second or
    // third id. Any other mode makes no calls at all.
    switch (a) {
      case 1:
        a(childViewSetter, false);
        b(childViewSetter, false);
        c(childViewSetter, false);
        break;
      case 2:
        a(childViewSetter, true);
        b(childViewSetter, false);
        c(childViewSetter, false);
        break;
      case 3:
        a(childViewSetter, false);
        b(childViewSetter, true);
        c(childViewSetter, false);
        break;
      case 4:
        a(childViewSetter, false);
        b(childViewSetter, false);
        c(childViewSetter, true);
        break;
    }
  }

  private void a(b_2 childViewSetter, boolean enable) {
    childViewSetter.b(d(),enable);
  }

  private void b(b_2 childViewSetter, boolean enable) {
    childViewSetter.b(e(),enable);
  }

  private void c(b_2 childViewSetter, boolean enable) {
    int thirdId = f();
    // the third view is optional; 0 means there is none
    if (thirdId == 0) return;
    childViewSetter.b(thirdId, enable);
  }

  protected abstract int d();

  protected abstract int e();

  protected abstract int f();

  public abstract int c();

  /**
   * Returns true whenever f() gives 0, so a subclass without a third view always reports true
   * here.
   */
  public final boolean b() {
    return f() == 0 || b;
  }
}
