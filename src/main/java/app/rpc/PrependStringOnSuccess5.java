package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependStringOnSuccess5 implements Messages.ValueCallback2<String> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependStringOnSuccess5(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(String str) {
        // The string lands at index 0 ahead of prior entries: [a] becomes [str, a] in the reply.
        this.list.add(0, str);
        this.reply.reply(this.list);
    }
}
