package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid12 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid12(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Success with no value still prepends null, so [a] becomes [null, a] before replying.
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
