package com.obterex.sdk.notice.cms.gog;

public final class R {
  private R() {}
}
