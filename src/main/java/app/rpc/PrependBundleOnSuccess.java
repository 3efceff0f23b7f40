package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependBundleOnSuccess implements Messages.ValueCallback2<Messages.Bundle2> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependBundleOnSuccess(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(Messages.Bundle2 bundle2) {
        ArrayList arrayList = this.list;
        // The bundle is inserted at index 0 and existing entries shift right, e.g. [a] becomes
        // [bundle, a], before the reply.
        arrayList.add(0, bundle2);
        this.reply.reply(this.list);
    }
}
