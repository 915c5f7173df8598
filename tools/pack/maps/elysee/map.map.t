# the palace quarter: ground, sun, the Elysee palace, houses, a tree, a kiosk
@count
'ground_elysee M(0,0,0) 200
'light 'light 60 40
'lm_elysee M(0,0,-50) '1 '1
'buildingelysee M(-24,0,26) '1 '1
'buildingelysee M(24,0,26,90) '1 '1
'treeelysee M(-6,0,28)
'prop_kioskelysee M(6,0,28)
