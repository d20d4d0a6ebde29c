package com.obterex.popup_res_gog;

public final class R {
  private R() {}
}
