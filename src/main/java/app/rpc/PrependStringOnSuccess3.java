package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependStringOnSuccess3 implements Messages.ValueCallback2<String> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependStringOnSuccess3(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(String str) {
        // On success [a] becomes [str, a]. The mutated constructor list, not a copy, is passed to
        // reply.
        this.list.add(0, str);
        this.reply.reply(this.list);
    }
}
