package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependStringOnSuccess1 implements Messages.ValueCallback2<String> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependStringOnSuccess1(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(String str) {
        // The string goes first and shifts the rest right, so [a, b] becomes [str, a, b], and that
        // list is replied.
        this.list.add(0, str);
        this.reply.reply(this.list);
    }
}
